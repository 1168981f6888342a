// Stands in for the EaseMob chat SDK (no registry serves it): the body of a message.
package com.easemob.chat;

import android.os.Parcelable;

public abstract class MessageBody implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
