/*
 * Abstract immutable collection base that keeps a list view in a transient field.
 */
package com.google.common.collect;

import java.util.Collection;

public abstract class BaseViewCollection extends ImmutableCollection implements Collection {
   public transient ImmutableList view;
}
