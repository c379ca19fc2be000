/*
 * Activity base with an empty initModel hook for subclasses.
 */
package com.hymodule.common.base;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected void initModel() {
    }
}
