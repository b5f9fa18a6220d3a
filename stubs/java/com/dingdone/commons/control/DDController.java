// Stand-in for the host app framework's navigation controller. The host sign-in is not rebuilt:
// goToLogin only asks for a member id in a plain dialog (no password, no server), records it in
// DDMemberManager and sends the DDConstants.ACTION_USER_INFO broadcast.
package com.dingdone.commons.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.dingdone.baseui.user.DDMemberManager;
import com.dingdone.commons.constants.DDConstants;

/**
 * Host screens that modules open.
 */
public class DDController {

    /**
     * Asks for a member id. OK with a non-empty id signs that member in and broadcasts
     * ACTION_USER_INFO from the activity; cancel (or an empty id) changes nothing.
     */
    public static void goToLogin(final Activity activity) {
        final EditText input = new EditText(activity);
        input.setHint("会员ID");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(activity)
                .setTitle("登录")
                .setMessage("请输入会员ID")
                .setView(input)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = input.getText().toString().trim();
                        if (id.length() > 0) {
                            DDMemberManager.setMemberId(id);
                            Intent intent = new Intent(DDConstants.ACTION_USER_INFO);
                            intent.setPackage(activity.getPackageName());
                            activity.sendBroadcast(intent);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
