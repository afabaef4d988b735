package com.zentevio.oripa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentevio.oripa.io.FileUtil;
import com.zentevio.oripa.resource.ProjectValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run command: starts the launcher activity of the manifest in Robolectric, prints
 * the projects it lists and saves a picture of its window to target/projects-screen.png. The
 * system property "projects" may name a folder of saved .opxc projects to put on the phone first.
 * It is not one of the tests (its name matches none of surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String projects = System.getProperty("projects");
        if (projects != null) {
            File projectDir = ProjectValue.getProjectDirectory(context);
            projectDir.mkdirs();
            for (File file : new File(projects).listFiles()) {
                Files.copy(file.toPath(), new File(projectDir, FileUtil.getFilenameNoExt(file.getName())).toPath());
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.project_list);
        System.out.println("Started " + launcher.getSimpleName() + ": " + activity.getTitle());
        System.out.println(list.getAdapter().getItemCount() + " project(s) listed");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.project_name)).getText());
        }

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File out = new File("target/projects-screen.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Window picture: " + out.getAbsolutePath());
    }
}
