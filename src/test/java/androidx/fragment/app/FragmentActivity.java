/*
 * Stand-in for androidx.fragment's FragmentActivity, for the tests only. The served
 * zxing-android-embedded names it in IntentIntegrator.forSupportFragment, a method the app never
 * calls; Android resolves such a class only when the method runs, but the JVM's verifier loads it
 * as soon as IntentIntegrator is first used. androidx.fragment is not served by the registries
 * this build reaches, and the app itself needs none of it.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
