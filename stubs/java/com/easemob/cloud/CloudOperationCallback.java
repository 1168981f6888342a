// Stands in for the EaseMob chat SDK (no registry serves it): the callback of a file transfer.
package com.easemob.cloud;

public interface CloudOperationCallback {

    void onSuccess(String result);

    void onError(String msg);

    void onProgress(int progress);
}
