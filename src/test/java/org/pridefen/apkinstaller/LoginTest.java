package org.pridefen.apkinstaller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void proceedWithEmptyCodeAsksForIt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.txtDevId).getVisibility());
		main.findViewById(R.id.btnProceed).performClick();
		assertEquals("Enter Project Code", ((MultiAutoCompleteTextView) main.findViewById(R.id.edProjCode)).getError().toString());
	}
}
