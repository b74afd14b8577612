package app.base;

/**
 * Base of AppBase; declares no members.
 */
public class BaseComponent {
}
