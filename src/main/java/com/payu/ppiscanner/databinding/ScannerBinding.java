/*
 * Holds direct references to the scanner screen's views (a constraint-layout root, a close button,
 * a progress spinner and a camera preview) so callers can reach them without view lookups. All
 * four are fixed at construction, and getRoot hands back the root that gets attached as the
 * screen's content.
 */
package com.payu.ppiscanner.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ScannerBinding implements ViewBinding {

      @NonNull
      public final ConstraintLayout rootLayout;

      @NonNull
      public final TextView ivClose;

      @NonNull
      public final ProgressBar progressBar;

      @NonNull
      public final PreviewView previewView;

      public ScannerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView ivClose, @NonNull ProgressBar progressBar, @NonNull PreviewView previewView) {
         this.rootLayout = rootView;
         this.ivClose = ivClose;
         this.progressBar = progressBar;
         this.previewView = previewView;
      }

      @NonNull
      @Override
      public final View getRoot() {
         return rootLayout;
      }
   }
