/*
 * Empty subclass of BaseBinding that adds no members of its own.
 */
package app.zennonix.flutter;

import bridge.BaseBinding;

public final class WmsChatListener extends BaseBinding {
}
