/*
 * A Serializable record of one video's paths, name, kind and times; being Serializable, it can be
 * put in an Intent extra or a Bundle.
 */
package com.nordefen.photoeditor.gridcollages.main.bean;

import java.io.Serializable;

public class VideoItem implements Serializable{
    /*视频缩略图路径*/
    public String thumbPath;
    /*视频路径*/
    public String path;
    /*视频名称*/
    public  String name;
    /*视频分类*/
    public String kind;
    /*视频拍摄时间*/
    public long timeStamp;
    /*其它拓展信息*/
    public String extra;
    public long id;
    public String thumbnailPath;
    public String date;
    public String time;
}
