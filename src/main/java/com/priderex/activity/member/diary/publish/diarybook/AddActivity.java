/*
 * Empty activity with no behaviour or layout of its own.
 */
package com.priderex.activity.member.diary.publish.diarybook;

import android.app.Activity;

public class AddActivity extends Activity{
}
