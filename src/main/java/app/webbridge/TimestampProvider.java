/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch, boxed as a Long, each
 * time this zero-argument function reference is invoked.
 */
package app.webbridge;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class TimestampProvider extends FunctionReferenceImpl implements Function0 {
    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public TimestampProvider(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
