// Stand-in for the maker's sign-in framework: ValidationConsumerFactory, makes the consumer of a sign-in.
package com.mathworks.login;

public interface ValidationConsumerFactory {
    ValidationConsumer createValidationConsumer();
}
