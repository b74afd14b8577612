/*
 * An empty final subclass of BaseComponent that adds no members of its own.
 */
package app.base;

public final class AppBase extends BaseComponent {
}
