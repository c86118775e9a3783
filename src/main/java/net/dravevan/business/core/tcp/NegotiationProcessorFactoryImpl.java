/*
 * Supplies the TCP server with negotiation processors: each get call builds a new
 * NegotiationProcessorImpl from the five dependencies held here plus a newly created
 * StringCryptorFactory.
 */
package net.dravevan.business.core.tcp;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreProperties;
import net.dravevan.business.core.common.connection.CoreConnectionRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.data.repository.RepositoryProvider;

import software.pritanor.crypto.StringCryptorFactory;
import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessor;
import software.pritanor.tcp.server.connection.interceptor.negotiation.ServerNegotiationProcessorFactory;

@Builder
public class NegotiationProcessorFactoryImpl implements ServerNegotiationProcessorFactory {

  @NonNull
  private final CoreProperties coreProperties;
  @NonNull
  private final RepositoryProvider repositoryProvider;
  @NonNull
  private final CoreConnectionRegister coreConnectionRegister;
  @NonNull
  private final AccessKeyFactory accessKeyFactory;
  @NonNull
  private final OperationRegister operationRegister;

  @Override
  public ServerNegotiationProcessor get() {
    // Every processor shares the same property, repository, register and key-factory instances;
    // only the cryptor factory is separate per processor.
    return NegotiationProcessorImpl.builder()
        .coreProperties(coreProperties)
        .repoProvider(repositoryProvider)
        .coreConnectionRegister(coreConnectionRegister)
        .accessKeyFactory(accessKeyFactory)
        .operationRegister(operationRegister)
        .stringCryptorFactory(new StringCryptorFactory())
        .build();
  }
}
