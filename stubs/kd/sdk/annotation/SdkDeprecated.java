// Stand-in for the host platform: marks an SDK member as deprecated.
package kd.sdk.annotation;

public @interface SdkDeprecated {
}
