// Stand-in for the payment service that the app's payment step pays through (a billing service, not rebuilt here).
package billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Charges nothing: every payment answers unpaid, unless a test has called {@link #setPaidForTest}. The answer comes
 * on the main thread.
 */
public final class PaymentService {

    public interface Callback {
        void onResult(boolean paid);
    }

    private static boolean paid;

    private PaymentService() {
    }

    /** For tests only: whether the next payments answer paid (false, the default, is unpaid). */
    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    public static void pay(String orderId, double amount, Callback callback) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
    }
}
