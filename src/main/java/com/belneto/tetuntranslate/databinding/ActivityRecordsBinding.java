// Shaped like the view binding that the Android build generates for activity_records.xml.
package com.belneto.tetuntranslate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import com.belneto.tetuntranslate.R;

/**
 * Binding for the records screen: an empty-state text, the record list and a title, found once
 * under a LinearLayout root. The fields are final and non-null, and an instance exists only after
 * all three were found.
 */
public final class ActivityRecordsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recordList;

  @NonNull
  public final TextView titleText;

  private ActivityRecordsBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyText, @NonNull RecyclerView recordList, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.recordList = recordList;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the inflated LinearLayout rather than the
    // parent. Attaching is done here and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the failure path below names the first missing view,
    // checked in the order emptyText, recordList, titleText.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recordList;
      RecyclerView recordList = rootView.findViewById(id);
      if (recordList == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityRecordsBinding((LinearLayout) rootView, emptyText, recordList, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
