package com.torneno.process.expression;

import com.torneno.core.expr.Id;
import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.expression.Function;
import com.torneno.suiteapi.expression.FunctionParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The catalogue of documented functions, found by id (domain and name, ignoring case).
 *
 * <p>The platform's catalogue is read from the data file {@value #DATA_FILE} next to this class.
 * Each line that is not blank and does not start with "#" reads
 * {@code kind domain!name parameter...}, where kind is {@value #FUNCTION} or {@value #SYSTEM_RULE}
 * and each parameter is {@code name:TypeName}, TypeName being the local name of a type's qualified
 * name (Text, Integer, ListOfVariant, ...); "..." after the type name marks a parameter that takes
 * any number of arguments. Functions make up this catalogue; system rules are read by the rule
 * store.
 */
public class ExpressionFunctionsConfig {
  public static final String DATA_FILE = "functions.txt";
  public static final String FUNCTION = "function";
  public static final String SYSTEM_RULE = "systemrule";
  private static final String UNLIMITED = "...";

  private final Map<Id, Function> functions = new LinkedHashMap<>();

  public ExpressionFunctionsConfig(Collection<Function> functions) {
    for (Function function : functions) {
      this.functions.put(new Id(function.getDomain(), function.getName()), function);
    }
  }

  /** The catalogue of the functions in the data file. */
  public static ExpressionFunctionsConfig fromDataFile() {
    return new ExpressionFunctionsConfig(readDataFile(FUNCTION));
  }

  /**
   * The function with that id, or null. The catalogue holds no localized texts, so the locale does
   * not change the result.
   */
  public Function getFunctionByName(Id functionId, Locale locale) {
    return functions.get(functionId);
  }

  public Collection<String> getFunctionNames() {
    List<String> names = new ArrayList<>();
    for (Function function : functions.values()) {
      names.add(function.getName());
    }
    return names;
  }

  /** The entries of the data file of the given kind, each as a function with its parameters. */
  public static List<Function> readDataFile(String kind) {
    List<Function> entries = new ArrayList<>();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        ExpressionFunctionsConfig.class.getResourceAsStream(DATA_FILE), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        String[] fields = line.trim().split("\\s+");
        if (!fields[0].equals(kind)) {
          continue;
        }
        Id id = new Id(fields[1]);
        FunctionParameter[] parameters = new FunctionParameter[fields.length - 2];
        for (int i = 0; i < parameters.length; i++) {
          parameters[i] = readParameter(fields[i + 2]);
        }
        entries.add(new Function(id.getDomain(), id.getOriginalKey(), parameters));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return entries;
  }

  private static FunctionParameter readParameter(String field) {
    boolean unlimited = field.endsWith(UNLIMITED);
    String[] nameAndType = field.substring(0, field.length() - (unlimited ? UNLIMITED.length() : 0)).split(":");
    Type<?> type = Type.getType(new QName(Type.TYPES_NAMESPACE, nameAndType[1]));
    if (type == null) {
      throw new IllegalStateException("Unknown type " + nameAndType[1] + " in " + DATA_FILE);
    }
    return new FunctionParameter(nameAndType[0], type.getTypeId(), unlimited);
  }
}
