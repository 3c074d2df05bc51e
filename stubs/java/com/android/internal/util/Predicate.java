// Stand-in for the hidden framework interface com.android.internal.util.Predicate (ACRA 4.9.2 needs it; android-all 35 lacks it).
package com.android.internal.util;

public interface Predicate<T> {
	boolean apply(T t);
}
