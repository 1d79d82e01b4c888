// Stand-in for the Usabilla SDK's form-loading callback (see Usabilla.java).
package com.usabilla.sdk.ubform;

public interface UsabillaFormCallback {
  void formLoadSuccess(FormClient form);

  void formLoadFail();

  void mainButtonTextUpdated(String text);
}
