/*
 * Reacts to a broadcast whose reason extra is "homekey": it logs an analytics event named after
 * the current page, then calls the listener. The event name is built from pageName, from what
 * appendMessage reports about the editing activity, and from a first-launch tag. When subMessage
 * is set, it is sent along as an extra parameter.
 */
package com.nordefen.photoeditor.gridcollages.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.grid.activity.GridActivity;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

import java.util.HashMap;

public class HomePressReceiver extends BroadcastReceiver {

    private HomePressListener listener;
    public String pageName="";
    public String subMessage="";

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if (reason != null) {
            if (reason.equals("homekey")) {

                logHomePress(context);
                if (listener != null) {
                    listener.onHomePressed();
                }
            }
        }
    }

    private void logHomePress(Context context) {
        // No event is logged unless pageName has non-blank text. The trimmed check comes later,
        // but the untrimmed name is what gets appended.
        if(pageName==null) return;
        if("".equals(pageName)) return;

        String newtag = "";
        if (AppUtils2.isFirstLaunch(context)) {
            newtag = "-新用户";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("home键-");
        String name = pageName.trim();
        if("".equals(name)) return ;

        buffer.append(pageName);

        // Example: pageName "Grid", a GridActivity with photoEdited true, and a first launch give
        // "home键-Grid-有操作-新用户".
        String operation = appendMessage(context);
        if (operation != null && !"".equals(operation.trim())) {
            buffer.append("-").append(operation);
        }

        if (!"".equals(newtag.trim())) {
            buffer.append(newtag);
        }

        if(!TextUtils.isEmpty(subMessage)){
            HashMap<String,String> subMap=new HashMap<>();
            subMap.put("subMsg",subMessage);
            AppUtils2.logEvent(context,buffer.toString(), subMap);
        }else{
            AppUtils2.logEvent(context,buffer.toString());
        }

    }

    /**
     * Derives the edit state from the receiving context, so the checks match only when that
     * context is the activity itself. An application context or any other activity yields "" and
     * no suffix.
     */
    public String appendMessage(Context context){
        if (context instanceof MagicLocalActivity) {
            MagicLocalActivity local= (MagicLocalActivity) context;

            // rendering is checked before userEdited, so a rendering activity reports "渲染中" even
            // when it has been edited.
            if(local.rendering){
                return "渲染中";
            }else if(local.userEdited){
                return "有操作";
            }else{
                return "无操作";
            }

        }else if(context instanceof BeautyActivity){
            BeautyActivity beauty= (BeautyActivity) context;
            return beauty.userEdited ? "有操作":"无操作";
        }else if(context instanceof GridActivity){
            GridActivity grid=(GridActivity) context;
            return grid.photoEdited ? "有操作":"无操作";
        }
        return "";
    }

    public interface HomePressListener {
        void onHomePressed();
    }

}
