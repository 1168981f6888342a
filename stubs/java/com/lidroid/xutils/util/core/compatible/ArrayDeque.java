// Stands in for xUtils' compatible ArrayDeque (com.lidroid.xutils, not served), a backport of java.util.ArrayDeque.
package com.lidroid.xutils.util.core.compatible;

public class ArrayDeque<E> extends java.util.ArrayDeque<E> {
}
