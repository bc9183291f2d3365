/*
 * Stand-in (README: Stand-ins): the WMS client library's bindings: Binding is the source a token
 * holder asks for tokens, BaseBinding a chat listener that does nothing.
 */
package bridge

import chat.ChatListener

interface Binding

open class BaseBinding : ChatListener
