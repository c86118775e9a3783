/*
 * Holds PublicService instances and returns the first one assignable to a requested class.
 */
package net.dravevan.service.cfg;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.PublicService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(access = AccessLevel.PUBLIC, builderClassName = "PublicServiceProviderBuilder")
public class PublicServiceProvider {

  private static final Logger log = LoggerFactory.getLogger(PublicServiceProvider.class);

  @NonNull
  private Collection<PublicService> publicServices;

  public <T extends PublicService> T lookup(@NonNull Class<T> serviceClass) throws IllegalArgumentException {
    log.trace("Looking-up for service {}", serviceClass.getSimpleName());

    // Because the filter uses isInstance, asking for PublicService itself returns the first
    // element; the cast cannot fail since only instances pass the filter.
    return serviceClass.cast(
      this.publicServices.stream()
        .filter(serviceClass::isInstance)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Service " + serviceClass.getSimpleName() + " not found!"))
    );
  }

}
