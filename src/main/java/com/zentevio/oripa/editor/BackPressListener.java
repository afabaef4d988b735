/*
 * Lets the fragment filling the editor's content area handle Back.
 */
package com.zentevio.oripa.editor;

interface BackPressListener {
  void onBackPressed();
}
