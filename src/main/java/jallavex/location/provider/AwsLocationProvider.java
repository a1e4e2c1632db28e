package jallavex.location.provider;

/**
 * Provides the locations of the cloud regions that replicas run in. The simulation only creates
 * it: the regions it uses come from its configuration files.
 */
public class AwsLocationProvider {
}
