package stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltefen.ystronik.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here: Main with the stand-in server running,
 * following the screen Main sends the user to, and printing what that screen shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ServerStub server = Ponsel.siapkan(RuntimeEnvironment.getApplication());
		Activity layar = Robolectric.buildActivity(Main.class).setup().get();
		Intent lanjut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (lanjut != null)
			layar = Robolectric.buildActivity(Class.forName(lanjut.getComponent().getClassName()).asSubclass(Activity.class), lanjut).setup().get();
		System.out.println("== " + layar.getClass().getSimpleName() + " (stand-in on port " + server.port() + ")");
		cetak(layar.getWindow().getDecorView());
		server.stop();
	}

	private static void cetak(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String teks = tv.getText().toString();
			if (teks.isEmpty() && tv instanceof EditText && tv.getHint() != null) teks = "(" + tv.getHint() + ")";
			if (!teks.isEmpty()) System.out.println("[" + v.getClass().getSimpleName() + "] " + teks);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cetak(((ViewGroup) v).getChildAt(i));
	}
}
