package com.velviria.feelsowarm.base.util;

import android.support.annotation.NonNull;

import com.annimon.stream.function.Supplier;

/**
 * Wraps a supplier so that any exception it throws becomes the result of b.a() instead of
 * propagating.
 */
public class SupplierUtils {

	@NonNull
	public static <T> com.annimon.stream.b<T> supplyOptional(Supplier<T> supplier) {
		// Exceptions are only printed; callers cannot tell a failure from whatever b.a() stands
		// for.
		try {
			return com.annimon.stream.b.b(supplier.get());
		} catch (Exception e) {
			e.printStackTrace();
			return com.annimon.stream.b.a();
		}
	}

}
