/*
 * Declares one method, a, mapping contents, a format, a size and hints to a b.
 */
package com.google.a;

import com.google.a.b.b;

import java.util.Map;

public interface g {

  b a(String contents,
                   a_2 format,
                   int width,
                   int height,
                   Map<c_2, ?> hints);

}
