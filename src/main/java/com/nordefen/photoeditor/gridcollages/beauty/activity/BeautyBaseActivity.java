/*
 * Abstract activity type that adds no members to BaseAppCompatActivity and serves as a shared
 * parent.
 */
package com.nordefen.photoeditor.gridcollages.beauty.activity;

import com.nordefen.photoeditor.gridcollages.common.activity.BaseAppCompatActivity;

public abstract class BeautyBaseActivity extends BaseAppCompatActivity {
}
