// Stand-in for the Usabilla feedback-form SDK (com.usabilla.sdk:ubform, not served): loadFeedbackForm
// hands back, on the main thread, a form fragment with a comment box and a send button; sending keeps the
// feedback and sends the SDK's "com.usabilla.closeForm" local broadcast, as the real SDK does.
package com.usabilla.sdk.ubform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Usabilla {
  public static final Usabilla INSTANCE = new Usabilla();
  /** Feedback sent through the forms: "formId: comment". */
  public static final List<String> sentFeedback = new ArrayList<>();
  private String appId;

  private Usabilla() {
  }

  public void initialize(Context context, String appId) {
    this.appId = appId;
  }

  public void loadFeedbackForm(String formId, UsabillaFormCallback callback) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (formId == null || formId.trim().isEmpty()) callback.formLoadFail();
      else callback.formLoadSuccess(new FormClient(formId));
    });
  }
}
