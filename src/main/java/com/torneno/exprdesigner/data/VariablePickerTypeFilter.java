package com.torneno.exprdesigner.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.type.AppianTypeLong;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

/**
 * Decides which types the variable picker offers for a target type. acceptedTypes also forms part
 * of the nested-choice cache key, so two filters with equal accepted types share cached trees.
 */
public abstract class VariablePickerTypeFilter {

	private static VariablePickerTypeFilter primitiveFilter = new PrimitiveTypeFilter();

	/**
	 * Each number here is the other that we'd like "these" variables to match. So for example,
	 * we'd like all document variables to match integer parameters.
	 */
	private static final Map<Long, Long> TYPE_ALTERNATIVES = ImmutableMap.<Long, Long> builder()
			.put(AppianTypeLong.DOCUMENT, AppianTypeLong.INTEGER)
			.put(AppianTypeLong.FOLDER, AppianTypeLong.INTEGER)
			.put(AppianTypeLong.GROUP, AppianTypeLong.INTEGER)
			.put(AppianTypeLong.USERNAME, AppianTypeLong.STRING)
			.put(AppianTypeLong.LIST_OF_DOCUMENT, AppianTypeLong.LIST_OF_INTEGER)
			.put(AppianTypeLong.LIST_OF_FOLDER, AppianTypeLong.LIST_OF_INTEGER)
			.put(AppianTypeLong.LIST_OF_GROUP, AppianTypeLong.LIST_OF_INTEGER)
			.put(AppianTypeLong.LIST_OF_USERNAME, AppianTypeLong.LIST_OF_STRING)
			.build();

	/**
	 * Variant or a list of Variant accepts every type; a list type also accepts its element type.
	 */
	public static VariablePickerTypeFilter create(Long typeId) {
		if (isVariant(typeId)) {
			return new VariantTypeFilter();
		}
		Datatype type = Type.getType(typeId).getDatatype();
		boolean isListFilter = type.isListType();
		if (isListFilter) {
			return new ListTypeFilter(type.getTypeof(), typeId);
		}
		return new ScalarTypeFilter(typeId);
	}

	/**
	 * Creates a {@link VariablePickerTypeFilter} that only accepts primitive types.
	 * @return  A {@link VariablePickerTypeFilter} that only accepts primitive types
	 */
	public static VariablePickerTypeFilter createPrimitiveFilter() {
		return primitiveFilter;
	}

	/**
	 * Returns true if a given type id represents Variant or a list of Variant.
	 */
	private static boolean isVariant(Long typeId) {
		return AppianTypeLong.VARIANT.equals(typeId) || AppianTypeLong.LIST_OF_VARIANT.equals(typeId);
	}

	public abstract Long[] acceptedTypes();

	/**
	 *
	 * @param typeId  type id to check
	 * @param isInsideList  whether or not the type id appears inside a list
	 * @return  true if this filter accepts this type id as a good match, given the context of whether or not it appears inside a list
	 */
	public abstract boolean accepts(Long typeId, boolean isInsideList);

	private static class VariantTypeFilter extends VariablePickerTypeFilter {

		@Override
		public Long[] acceptedTypes() {
			return new Long[] {AppianTypeLong.VARIANT};
		}

		@Override
		public boolean accepts(Long typeId, boolean isInsideList) {
			return true;
		}
	}

	private static final class ListTypeFilter extends VariablePickerTypeFilter {

		/**
		 * Room for the element type, the list type and at most one alternative of each.
		 */
		private static final int MAX_ACCEPTED_TYPES = 4;

		private final List<Long> acceptedTypes;
		private final Long acceptedListFilter;

		private ListTypeFilter(Long acceptedScalarFilter, Long acceptedListFilter) {
			this.acceptedListFilter = acceptedListFilter;
			acceptedTypes = Lists.newArrayListWithCapacity(MAX_ACCEPTED_TYPES);
			acceptedTypes.add(acceptedScalarFilter);
			acceptedTypes.add(acceptedListFilter);
			if (TYPE_ALTERNATIVES.containsKey(acceptedScalarFilter)) {
				acceptedTypes.add(TYPE_ALTERNATIVES.get(acceptedScalarFilter));
			}
			if (TYPE_ALTERNATIVES.containsKey(acceptedListFilter)) {
				acceptedTypes.add(TYPE_ALTERNATIVES.get(acceptedListFilter));
			}

		}

		@Override
		public Long[] acceptedTypes() {
			// Reports only the list type, although accepts also takes the element type and
			// alternatives: a list-of-document filter accepts document, list of document, integer
			// and list of integer.
			return new Long[] {this.acceptedListFilter};
		}

		@Override
		public boolean accepts(Long typeId, boolean isInsideList) {
			// isInsideList is ignored, so fields reached through a list still match.
			return isVariant(typeId) ? true : acceptedTypes.contains(typeId);
		}

	}

	private static final class ScalarTypeFilter extends VariablePickerTypeFilter {
		private final Long acceptedScalarFilter;
		private final Long scalarAlternativeFilter;

		private ScalarTypeFilter(Long acceptedScalarFilter) {
			this.acceptedScalarFilter = acceptedScalarFilter;
			// 0L stands in when there is no alternative, so accepts needs no null check.
			this.scalarAlternativeFilter = TYPE_ALTERNATIVES.containsKey(acceptedScalarFilter) ?
				TYPE_ALTERNATIVES.get(acceptedScalarFilter) :
				0L;
		}

		@Override
		public Long[] acceptedTypes() {
			return new Long[] {this.acceptedScalarFilter};
		}

		@Override
		public boolean accepts(Long typeId, boolean isInsideList) {
			// Variant always matches. Otherwise only fields outside lists match, by exact type or
			// its alternative, so a username filter also accepts string.
			return isVariant(typeId) ? true :
				!isInsideList && (acceptedScalarFilter.equals(typeId) || this.scalarAlternativeFilter.equals(typeId));
		}
	}

	private static final class PrimitiveTypeFilter extends VariablePickerTypeFilter {

		private static List<Long> primitiveTypes;

		static {
			primitiveTypes = ImmutableList.<Long>builder()
					.add(AppianTypeLong.BOOLEAN)
					.add(AppianTypeLong.DATE)
					.add(AppianTypeLong.TIMESTAMP)
					.add(AppianTypeLong.ENCRYPTED_TEXT)
					.add(AppianTypeLong.DOUBLE)
					.add(AppianTypeLong.INTEGER)
					.add(AppianTypeLong.STRING)
					.add(AppianTypeLong.TIME)
					.build();
		}

		@Override
		public Long[] acceptedTypes() {
			// A new array on each call, so callers cannot change the shared list.
			return primitiveTypes.toArray(new Long[0]);
		}

		@Override
		public boolean accepts(Long typeId, boolean isInsideList) {
			// Primitives reached through a list are rejected.
			return !isInsideList && primitiveTypes.contains(typeId);
		}
	}
}
