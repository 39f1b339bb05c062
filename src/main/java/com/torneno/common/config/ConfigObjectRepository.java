package com.torneno.common.config;

import com.torneno.process.expression.ExpressionFunctionsConfig;

/**
 * Hands out the platform's configuration objects by class. The only one is the function catalogue,
 * {@link ExpressionFunctionsConfig}, loaded from its data file on first request.
 */
public final class ConfigObjectRepository {
  private static ExpressionFunctionsConfig functionsConfig;

  private ConfigObjectRepository() {
  }

  public static <T> T getConfigObject(Class<T> configClass) {
    if (configClass != ExpressionFunctionsConfig.class) {
      throw new IllegalArgumentException("No configuration object of " + configClass);
    }
    if (functionsConfig == null) {
      functionsConfig = ExpressionFunctionsConfig.fromDataFile();
    }
    return configClass.cast(functionsConfig);
  }
}
