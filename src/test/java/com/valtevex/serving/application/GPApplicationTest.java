/*
 * Checks two duties of GPApplication: getInstants returns the application that Robolectric is
 * running, and an activity added to allActivity is no longer in it once finished and taken through
 * pause, stop and destroy.
 */
package com.valtevex.serving.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.valtevex.serving.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class GPApplicationTest extends AppTest {
	@Test
	public void instanceIsTheRunningApplication() {
		assertSame(RuntimeEnvironment.getApplication(), GPApplication.getInstants());
	}

	@Test
	public void finishedActivityLeavesTheList() {
		GPApplication app = (GPApplication) RuntimeEnvironment.getApplication();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		app.addActivity(controller.get());
		controller.get().finish();
		// The list is checked only after destroy, so the test passes whichever of these steps
		// removes the activity.
		controller.pause().stop().destroy();
		assertFalse(app.allActivity.contains(controller.get()));
	}
}
