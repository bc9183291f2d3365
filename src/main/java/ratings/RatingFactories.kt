package ratings

/** The rating module's config, module and listener factories; nothing reads them. */
class ConfigFactory

class ModuleFactory

class ListenerFactory
