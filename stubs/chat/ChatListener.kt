/*
 * Stand-in (README: Stand-ins): the WMS client library's listener of a chat stream.
 */
package chat

interface ChatListener
