package app.types;

import app.geometry.Bounds;

/**
 * 空间有界几何
 * @param <T> 几何对象的包围盒类型
 */
public interface Bounded<T extends Bounds> {
}
