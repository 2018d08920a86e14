// Stand-in for the Citrus payments SDK Callback: what every Citrus task reports when it ends,
// (response, "") on success, ("", error) on failure.
package com.citrus.mobile;

public interface Callback {

    void onTaskexecuted(String response, String error);
}
