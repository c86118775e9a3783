/*
 * Holds PrivateService instances and hands back the first one matching a requested type.
 */
package net.dravevan.service.cfg;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.PrivateService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The builder goes through this constructor, so a null collection fails in either path.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(access = AccessLevel.PUBLIC, builderClassName = "PrivateServiceProviderBuilder")
public class PrivateServiceProvider {

  private static final Logger log = LoggerFactory.getLogger(PrivateServiceProvider.class);

  @NonNull
  private Collection<PrivateService> privateServices;

  public <T extends PrivateService> T lookup(@NonNull Class<T> serviceClass) throws IllegalArgumentException {
    log.trace("Looking-up for service {}", serviceClass.getSimpleName());

    // isInstance also matches subtypes, so the first match in iteration order wins; an empty
    // collection or no match throws IllegalArgumentException.
    return serviceClass.cast(
      this.privateServices.stream()
        .filter(serviceClass::isInstance)
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Service " + serviceClass.getSimpleName() + " not found!"))
    );
  }

}
