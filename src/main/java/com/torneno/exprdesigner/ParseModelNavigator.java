package com.torneno.exprdesigner;

import com.torneno.exceptions.KeyNotFoundException;
import com.google.common.base.Preconditions;

import java.util.Stack;

/**
 * Provides encapsulated navigation within a tree of {@link ParseModel}s
 * 
 *
 * @param <T> The type of ParseModel in this tree
 */
public class ParseModelNavigator<T extends ParseModel<T>> {

    private static final String NEGATIVE_NUMBER_OF_LEVELS = "Cannot navigate up a negative number of levels (%s).";
    private static final String CANNOT_NAVIGATE_UP_PAST_NAVIGATION_ROOT =
            "Cannot navigate up past the navigation root. Max levels: %s, but received: %s.";

    private final T navigationRoot;
    /**
     * Holds the path from the first child below navigationRoot down to the current model. The root
     * itself is never pushed, so an empty stack means the current model is the root.
     */
    private final Stack<T> modelsInPath;

    /**
     * Creates a navigator with the given {@link #navigationRoot}.
     * @param navigationRoot The navigation root. Navigation cannot go up past the navigationRoot.
     */
    public ParseModelNavigator(T navigationRoot) {
        this.navigationRoot = Preconditions.checkNotNull(navigationRoot);
        this.modelsInPath = new Stack<>();
    }

    private ParseModelNavigator(T navigationRoot, Stack<T> modelsInPath) {
        this.navigationRoot = Preconditions.checkNotNull(navigationRoot);
        this.modelsInPath = new Stack<>();
        // Copies the entries, so the new navigator and the source move independently. The models
        // themselves are shared.
        this.modelsInPath.addAll(modelsInPath);
    }

    /**
     * Navigates to the {@link #navigationRoot} of the tree
     */
    public void navigateToRoot() {
        modelsInPath.clear();
    }

    /**
     * Navigates from the current model to a child using the {@link ParseModel#getChild(Object)} method.
     * 
     * Note: if navigation fails at any point, then the modelPath will be unchanged from before the navigateDown
     * call. This avoids problems where modelPath = Stack(A, B) and then navigateDown("bad key") would mutate
     * modelPath to Stack(A, B, nullValue).
     * 
     * @param relativePath the keys for the location of the child relative to the current ParseModel.
     * @throws NullPointerException if {@code relativePath} is null = The navigation path must not be null.
     * @throws IllegalStateException if the ParseModel does not have a child with key
     * @throws IllegalArgumentException if {@code relativePath[i]} is null = Path element at index " + i + " is null.
     * 
     * @throws KeyNotFoundException - if the key is not found
     */
    public void navigateDown(Object ... relativePath) throws KeyNotFoundException {
        Preconditions.checkNotNull(relativePath, "The navigation path must not be null");

        T current = getCurrent();

        // pathIndex counts the pushes made by this call, so the catch pops exactly those. Example:
        // with path (A, B), navigateDown("x", "bad") pushes X and then fails at index 1. One pop
        // restores (A, B).
        int pathIndex = 0;
        try {
            for(; pathIndex < relativePath.length; pathIndex++)
            {
                if(relativePath[pathIndex] == null){
                    throw new IllegalArgumentException("Path element at index " + pathIndex + " is null.");
                }
                current = current.getChild(relativePath[pathIndex]);
                modelsInPath.push(current);
            }
        }
        catch (IllegalStateException | IllegalArgumentException | KeyNotFoundException ex)
        {
            while(pathIndex > 0){
                modelsInPath.pop();
                pathIndex--;
            }
            throw ex;
        }
    }

    /**
     * Navigates up in the ParseModel tree from the current model.
     * @param levels The number of levels up to navigate
     * @throws IllegalArgumentException If illegal arguments are passed.
     *          <ul>
     *          <li>If levels is negative: "Cannot navigate up a negative number of levels (%s)."
     *          <li>if {@code levels} makes navigation go above the navigationRoot =
     *          "Cannot navigate up past the navigation root. Max levels: %s, but received: %s."
     *          </ul>
     */
    public void navigateUp(int levels) {
        Preconditions.checkArgument(levels >= 0,
                NEGATIVE_NUMBER_OF_LEVELS,
                levels);
        // Example: at depth 2, navigateUp(2) returns to the root, and navigateUp(3) throws.
        Preconditions.checkArgument(levels <= modelsInPath.size(),
                CANNOT_NAVIGATE_UP_PAST_NAVIGATION_ROOT,
                modelsInPath.size(), levels);
        for(int navigated = 0; navigated < levels && !modelsInPath.isEmpty(); navigated++)
        {
            modelsInPath.pop();
        }
    }

    /**
     * @return True if the current ParseModel is the navigation root. Will always return true if navigation has not yet
     * occurred on this ModelNavigator.
     */
    public boolean isAtRoot() {
        return modelsInPath.isEmpty();
    }

    /**
     * @return the number of levels below the {@link #navigationRoot} we currently are at.
     * 0 indicates that we are at the {@link #navigationRoot}.
     */
    public int getNavigationDepth() {
        return modelsInPath.size();
    }

    /**
     * Never null, because the constructor rejects a null root.
     */
    public T getCurrent() {
        if(modelsInPath.isEmpty()) {
            return getNavigationRoot();
        } 
        return modelsInPath.peek();
    }

    /**
     * @return the root of this tree of {@link ParseModel}s
     */
    public T getNavigationRoot() {
        return navigationRoot;
    }

    /**
     * Instantiates a new ParserModelNavigator with the same navigation root and the same path.
     * 
     * @param parseModelNavigator a ParseModelNavigator to duplicate into a new ParseModelNavigator instance.
     * @return a clone of {@code parseModelNavigator} with a different reference.
     */
    public static ParseModelNavigator newInstance(final ParseModelNavigator parseModelNavigator) {
        // Raw types. The copy keeps the same root and its own copy of the path.
        return new ParseModelNavigator(parseModelNavigator.navigationRoot, parseModelNavigator.modelsInPath);
    }

}
