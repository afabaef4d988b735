/*
 * Keeps the editor's working data in a headless retained fragment so that it outlives activity
 * recreation: the crease pattern, the folded model, the source file name without extension, and
 * one state machine manager and one cross line manager. Callers get the instance through
 * findOrCreateRetainFragment, read or replace the data with the getters and setters, and drop it
 * with removeFragment.
 */
package com.zentevio.oripa.editor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zentevio.oripa.model.creasepattern.CreasePattern;
import com.zentevio.oripa.model.foldedmodel.CrossLineManager;
import com.zentevio.oripa.model.foldedmodel.FoldedModel;
import com.zentevio.oripa.model.statemachine.StateMachineManager;

public class ProjectDataFragment extends Fragment {

    /**
     * The same tag serves both lookup and add, which is how a later call finds the instance that
     * an earlier call added.
     */
    private static final String TAG="ProjectDataFragment.tag";
    private final StateMachineManager stateMachineManager = new StateMachineManager();
    private final CrossLineManager crossLineManager = new CrossLineManager();
    /**
     * These stay null until their setters run, and the getters return null before then, so callers
     * must check.
     */
    private CreasePattern mCreasePattern=null;
    private FoldedModel mFoldedModel=null;
    private String srcFilenameNoExt=null;

    /**
     * Removes this fragment, if present, from the given manager.
     * @param fragmentManager the manager holding the fragment
     */
    public static void removeFragment(FragmentManager fragmentManager){
        ProjectDataFragment fragment = (ProjectDataFragment) fragmentManager.findFragmentByTag(TAG);

        if(fragment == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(fragment).commit();
    }

    public static ProjectDataFragment findOrCreateRetainFragment(FragmentManager fm) {
        ProjectDataFragment fragment = (ProjectDataFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ProjectDataFragment();
            // commit() only schedules the transaction, so a findFragmentByTag right after this
            // call may not see the fragment yet; the returned instance can be used directly.
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance, and with it the pattern, model and managers, across
        // configuration changes such as rotation instead of recreating it.
        setRetainInstance(true);
    }

    public CreasePattern getCP(){
        return mCreasePattern;
    }

    public void setCP(@NonNull CreasePattern cp){
        mCreasePattern = cp;
    }

    public FoldedModel getFM(){
        return mFoldedModel;
    }


    public void setFM(@NonNull FoldedModel fm){
        mFoldedModel = fm;
    }

    public String getSrcFilenameNoExt(){return srcFilenameNoExt;}

    public void setSrcFilenameNoExt(@NonNull String filenameNoExt){
        srcFilenameNoExt = filenameNoExt;
    }

    public StateMachineManager getStateMachineManager() {
        return stateMachineManager;
    }

    public CrossLineManager getCrossLineManager() {
        return crossLineManager;
    }
}
