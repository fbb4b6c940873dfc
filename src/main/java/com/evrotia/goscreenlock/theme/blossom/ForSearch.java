/*
 * Declares an activity with no members, so it keeps Activity's default behaviour.
 */
package com.evrotia.goscreenlock.theme.blossom;

import android.app.Activity;

public class ForSearch extends Activity {
}
