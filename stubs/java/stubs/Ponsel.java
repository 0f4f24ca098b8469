package stubs;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.zaltefen.ystronik.setting;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for what a phone holds, set up through Robolectric's shadows: the app's signing
 * certificate (for the SMS Retriever hash), and the two server addresses pointed at the stand-in
 * server on this machine.
 */
public class Ponsel {

	public static ServerStub siapkan(Application app) throws Exception {
		ServerStub server = new ServerStub(0, "stubs/data.json");
		setting.urlgenapp = "http://127.0.0.1:" + server.port() + "/genapp/";
		setting.urlh2h = "http://127.0.0.1:" + server.port() + "/h2h/?partner=";
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[]{new Signature("3082019a30820103a00302010202045d7f1a2b")};
		return server;
	}
}
