// Stands in for the EaseMob chat SDK (no registry serves it): the body of a command message, which
// is not kept in a conversation but goes out on the cmd broadcast.
package com.easemob.chat;

import android.os.Parcel;

public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
    }

    public static final Creator<CmdMessageBody> CREATOR = new Creator<CmdMessageBody>() {
        @Override
        public CmdMessageBody createFromParcel(Parcel source) {
            return new CmdMessageBody(source.readString());
        }

        @Override
        public CmdMessageBody[] newArray(int size) {
            return new CmdMessageBody[size];
        }
    };
}
