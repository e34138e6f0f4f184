package com.velviria.feelsowarm.base.util;

import android.support.annotation.NonNull;

import com.annimon.stream.function.Supplier;

/**
 * Wraps a supplier so that any exception it throws becomes the result of Optional.empty() instead of
 * propagating.
 */
public class SupplierUtils {

	@NonNull
	public static <T> com.annimon.stream.Optional<T> supplyOptional(Supplier<T> supplier) {
		// Exceptions are only printed; callers cannot tell a failure from whatever Optional.empty() stands
		// for.
		try {
			return com.annimon.stream.Optional.ofNullable(supplier.get());
		} catch (Exception e) {
			e.printStackTrace();
			return com.annimon.stream.Optional.empty();
		}
	}

}
