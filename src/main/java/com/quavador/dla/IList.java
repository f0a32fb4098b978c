/*
 * Contract for types that expose their contents as a raw, untyped List.
 */
package com.quavador.dla;

import java.util.List;

public interface IList {
    List getList();
}
