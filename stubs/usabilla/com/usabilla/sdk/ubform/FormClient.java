// Stand-in for the Usabilla SDK's loaded form (see Usabilla.java): its fragment shows the form.
package com.usabilla.sdk.ubform;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The form has one comment box, and Send only adds "formId: comment" to Usabilla.sentFeedback and
 * broadcasts the close intent, whereas the real SDK submits feedback to its service.
 */
public final class FormClient {
  public final String formId;
  private final Fragment fragment;

  FormClient(String formId) {
    this.formId = formId;
    this.fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putString("formId", formId);
    fragment.setArguments(args);
  }

  public Fragment getFragment() {
    return fragment;
  }

  public static class FormFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      LinearLayout form = new LinearLayout(inflater.getContext());
      form.setOrientation(LinearLayout.VERTICAL);
      EditText comment = new EditText(inflater.getContext());
      Button send = new Button(inflater.getContext());
      send.setText("Send");
      send.setOnClickListener(v -> {
        Usabilla.sentFeedback.add(requireArguments().getString("formId") + ": " + comment.getText());
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("com.usabilla.closeForm"));
      });
      form.addView(comment);
      form.addView(send);
      return form;
    }
  }
}
