package com.ralvodor.applink;

import com.ralvodor.applink.handler.FallbackHandler;
import com.ralvodor.applink.handler.LinkHandler;
import com.ralvodor.applink.handler.SchemeMatcher;

/**
 * The app's link router: a subclass says which schemes are its own (SchemeMatcher), what each link
 * opens (LinkHandler) and what happens to a link it can't open (FallbackHandler).
 */
public abstract class BaseAppLinkOptions {

	protected abstract LinkHandler createLinkHandler();

	protected abstract SchemeMatcher createSchemeMatcher();

	protected abstract FallbackHandler createFallbackHandler();
}
