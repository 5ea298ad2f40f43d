package com.ralvodor.sharelibrary.popup;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/** Springs for the pop-up animations (rebound), one spring system for all. */
public class SpringHelper {

	private static final SpringSystem SYSTEM = SpringSystem.create();

	/** A spring with rebound's default tension and friction. */
	public static Spring create() {
		return SYSTEM.createSpring();
	}

	public static Spring createDefaultSpring() {
		return create();
	}

	/** A spring with the given tension and friction (Origami values). */
	public static Spring createSpring(double tension, double friction) {
		return SYSTEM.createSpring().setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
	}
}
