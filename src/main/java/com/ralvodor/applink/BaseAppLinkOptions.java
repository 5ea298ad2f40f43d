package com.ralvodor.applink;

import com.ralvodor.applink.handler.FallbackHandler;
import com.ralvodor.applink.handler.LinkHandler;
import com.ralvodor.applink.handler.SchemeMatcher;

/**
 * The app's deep-link options: a subclass says which links are the app's own (SchemeMatcher),
 * what each action opens (LinkHandler) and what happens to the links it cannot open
 * (FallbackHandler).
 */
public abstract class BaseAppLinkOptions {

	protected abstract LinkHandler createLinkHandler();

	protected abstract SchemeMatcher createSchemeMatcher();

	protected abstract FallbackHandler createFallbackHandler();
}
