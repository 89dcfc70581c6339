package com.iflytek.thirdparty;

// Passes each callback on to the owning aF.
final class aI implements aD {
	final aF a;

	aI(aF owner) {
		this.a = owner;
	}

	@Override
	public final void a(String text, int value) {
		// Relays text and value unchanged to the owner through its synthetic accessor.
		aF.access$5100(this.a, text, value);
	}
}
