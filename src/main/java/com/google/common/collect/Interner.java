/*
 * Declares the one operation of an interner: intern takes a sample and returns an instance of its
 * type.
 */
package com.google.common.collect;

import com.google.common.annotations.Beta;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.DoNotMock;

@Beta
@DoNotMock("Use Interners.new*Interner")
public interface Interner<E> {
  @CanIgnoreReturnValue
  E intern(E sample);
}
