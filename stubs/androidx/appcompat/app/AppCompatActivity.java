// Stand-in for the AndroidX AppCompat activity base class (an AAR, not on a plain Maven class path).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
