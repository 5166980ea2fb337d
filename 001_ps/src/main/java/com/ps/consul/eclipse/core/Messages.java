/*
 * Holds the core package's externalized user-facing strings as public static fields, which
 * Eclipse's NLS mechanism fills from a properties bundle when the class is initialized. The static
 * initializer passes BUNDLE_NAME and this class to NLS.initializeMessages. That call takes each
 * field name as a key and assigns the matching text, so every field already holds its loaded value
 * by the time other code can read it. Text with {0}-style placeholders can be filled in with
 * NLS.bind. Adding a message means adding both a field here and a key with the same name in the
 * bundle.
 */
package com.ps.consul.eclipse.core;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to initializeMessages. The class only holds the static fields and
 * cannot be instantiated from outside.
 */
public class Messages extends NLS {
    /**
     * This is the bundle's base name, resolved as a class path resource, so it maps to
     * messages.properties in this package. For the current locale, a locale-specific variant such
     * as messages_de.properties is tried before the base file. The NON-NLS marker tells Eclipse's
     * string externalization tooling that this literal itself is not to be translated.
     */
    private static final String BUNDLE_NAME = "com.ps.consul.eclipse.core.messages"; //$NON-NLS-1$
    /**
     * Each field name is the exact bundle key, so renaming a field without also renaming its key
     * leaves that field unresolved. In that case NLS fills the field with a "missing message" text
     * and logs a warning instead of throwing. The fields must stay public, static and non-final,
     * because NLS assigns them reflectively during class initialization.
     */
    public static String AbstractModuleRegistry_0;
    public static String AsyncUpdaterThread_19;
    public static String AsyncUpdaterThread_2;
    public static String AsyncUpdaterThread_3;
    /**
     * Fields ending in _label are looked up the same way as the numbered ones. To NLS the suffix
     * is just part of the whole key name.
     */
    public static String AttributeNameProvider_label;
    public static String AutoSelectedVEDecide_0;
    public static String Base64Coder_0;
    public static String Base64Coder_1;
    public static String Base64Coder_2;
    public static String ChildOfDecide_0;
    public static String CloneMapper_log0;
    public static String CloneMapper_log1;
    /**
     * The declarations are sorted as text, so _10 through _19 come between _1 and _2. This order
     * has no effect on loading, because each field receives its value by name and not by position.
     */
    public static String CodeMessageProvider_0;
    public static String CodeMessageProvider_1;
    public static String CodeMessageProvider_10;
    public static String CodeMessageProvider_11;
    public static String CodeMessageProvider_12;
    public static String CodeMessageProvider_13;
    public static String CodeMessageProvider_14;
    public static String CodeMessageProvider_15;
    public static String CodeMessageProvider_16;
    public static String CodeMessageProvider_17;
    public static String CodeMessageProvider_18;
    public static String CodeMessageProvider_19;
    public static String CodeMessageProvider_2;
    public static String CodeMessageProvider_20;
    public static String CodeMessageProvider_21;
    public static String CodeMessageProvider_22;
    public static String CodeMessageProvider_23;
    public static String CodeMessageProvider_24;
    public static String CodeMessageProvider_25;
    public static String CodeMessageProvider_26;
    public static String CodeMessageProvider_27;
    public static String CodeMessageProvider_28;
    public static String CodeMessageProvider_29;
    public static String CodeMessageProvider_3;
    public static String CodeMessageProvider_30;
    public static String CodeMessageProvider_31;
    public static String CodeMessageProvider_32;
    public static String CodeMessageProvider_33;
    public static String CodeMessageProvider_34;
    public static String CodeMessageProvider_35;
    public static String CodeMessageProvider_36;
    public static String CodeMessageProvider_37;
    public static String CodeMessageProvider_38;
    public static String CodeMessageProvider_39;
    public static String CodeMessageProvider_4;
    public static String CodeMessageProvider_40;
    public static String CodeMessageProvider_41;
    public static String CodeMessageProvider_42;
    public static String CodeMessageProvider_43;
    public static String CodeMessageProvider_44;
    public static String CodeMessageProvider_45;
    public static String CodeMessageProvider_46;
    public static String CodeMessageProvider_47;
    public static String CodeMessageProvider_48;
    public static String CodeMessageProvider_49;
    public static String CodeMessageProvider_5;
    public static String CodeMessageProvider_50;
    public static String CodeMessageProvider_51;
    public static String CodeMessageProvider_52;
    /**
     * The numbering jumps from _52 straight to _58. Gaps are harmless, since each field is looked
     * up independently of its neighbours.
     */
    public static String CodeMessageProvider_58;
    public static String CodeMessageProvider_6;
    public static String CodeMessageProvider_7;
    public static String CodeMessageProvider_8;
    public static String CodeMessageProvider_9;
    public static String CompareDecide_5;
    public static String ConsulCorePlugin_8;
    public static String ConsulCorePlugin_9;
    public static String CoreManager_16;
    public static String CoreManager_19;
    public static String CoreManager_20;
    public static String CoreManager_21;
    public static String CoreManager_22;
    public static String CoreManager_23;
    public static String CoreManager_24;
    public static String CoreManager_25;
    public static String CoreManager_28;
    public static String CoreManager_38;
    public static String CoreManager_39;
    public static String CoreManager_40;
    public static String CoreManager_48;
    public static String CoreManager_49;
    public static String CoreManager_50;
    public static String CoreManager_58;
    public static String CoreManager_59;
    public static String CoreManager_60;
    public static String CoreManager_61;
    public static String CoreManager_70;
    public static String ElementClassProvider_label;
    public static String ElementDescriptionProvider_label;
    public static String ElementIDProvider_label;
    public static String ElementLevelProvider_label;
    public static String ElementModelNameValueProvider_label;
    public static String ElementParentIDProvider_label;
    public static String ElementParentTypeProvider_label;
    public static String ElementParentUniqueNameProvider_label;
    public static String ElementParentVisibleNameProvider_label;
    public static String ElementTypeProvider_label;
    public static String ElementUniqueNameProvider_label;
    public static String ElementVisibleNameProvider_label;
    public static String FeatureRangeProvider_label;
    public static String Logger_0;
    public static String ModelCreator_log0;
    public static String ModelLogic_pathIdNotCorresponding;
    public static String ModelOperation_10;
    public static String ModelOperation_11;
    public static String ModelOperation_12;
    public static String ModelOperation_13;
    public static String ModelOperation_14;
    public static String ModelOperation_9;
    public static String ProductRegistry_0;
    public static String ProductRegistry_1;
    /**
     * From here the list leaves alphabetical order, with CoreResponse coming after
     * ProductRegistry. Where a field is declared does not change which key it receives.
     */
    public static String CoreResponse_14;
    public static String CoreResponse_17;
    public static String CoreResponse_3;
    public static String CoreResponse_4;
    public static String CoreResponse_6;
    public static String CoreResultListener_7;
    public static String CoreSessionRequest_17;
    public static String ElementReference_0;
    public static String EmptyDecide_0;
    public static String ExcludedVEDecide_0;
    public static String ImplicitSelectedVEDecide_0;
    public static String InheritedSelectedVEDecide_0;
    public static String InternalUpdateConsulModel_0;
    public static String InternalUpdateConsulModel_12;
    public static String InternalUpdateConsulModel_13;
    public static String InternalUpdateConsulModel_14;
    public static String InternalUpdateConsulModel_15;
    public static String InternalUpdateConsulModel_16;
    public static String InternalUpdateConsulModel_17;
    public static String InternalUpdateConsulModel_3;
    public static String IsLeafDecide_0;
    public static String LocalCoreServer_0;
    public static String LocalCoreServer_1;
    public static String LocalCoreServer_2;
    public static String LocalCoreServer_5;
    public static String LocalCoreServer_6;
    public static String LocalCoreServer_8;
    public static String LocalCoreServer_9;
    public static String LocalCoreServer_10;
    public static String MappedList_0;
    public static String MappedSelectedVEDecide_0;
    public static String ModelCache_0;
    public static String ModelLogic_10;
    public static String ModelLogic_14;
    public static String ModelLogic_15;
    public static String ModelManager_14;
    public static String ModelManager_15;
    public static String ModelManager_16;
    public static String ModelManager_17;
    public static String ModelManager_19;
    public static String ModelManager_3;
    public static String ModelManager_32;
    public static String ModelManager_37;
    public static String ModelManager_38;
    public static String ModelManager_4;
    public static String ModelManager_40;
    public static String ModelManager_41;
    public static String ModelManager_44;
    public static String ModelManager_45;
    public static String ModelManager_46;
    public static String ModelManager_54;
    public static String ModelManager_64;
    public static String ModelManager_73;
    public static String ModelOperation_0;
    public static String ModelOperation_1;
    public static String ModelOperation_2;
    public static String ModelOperation_3;
    public static String ModelOperation_4;
    public static String ModelOperation_5;
    public static String ModelOperation_6;
    public static String ModelOperation_7;
    public static String ModelOperation_8;
    public static String ModelPatcher_34;
    public static String ModelPatcher_35;
    public static String ModelPatcher_36;
    public static String ModelPatcher_37;
    public static String ModelPatcher_38;
    public static String ModelPatcher_39;
    public static String ModelPatcher_40;
    public static String ModelPatcher_41;
    public static String ModelRelationsResourceMap_8;
    public static String ModelState_0;
    public static String ModelState_1;
    public static String ModelState_2;
    public static String ModelState_3;
    public static String ModuleRegistry_4;
    public static String NodeList_0;
    public static String NoneEmptyDecide_0;
    public static String NonSelectableVEDecide_0;
    public static String OperationParser_16;
    public static String OperationParser_17;
    public static String OperationParser_18;
    public static String OperationParser_19;
    public static String OperationParser_20;
    public static String OperationParser_21;
    public static String PatchableDocument_20;
    public static String PatchableDocument_25;
    public static String PatchableDocument_32;
    public static String PatchableDocument_35;
    public static String PatchableDocument_37;
    public static String PatchableDocument_40;
    public static String PatchableDocument_41;
    public static String PatchableDocument_45;
    public static String PatchableDocument_46;
    public static String PrologCodeMessageProvider_0;
    public static String PrologCodeMessageProvider_1;
    public static String RegularExpressionDecide_0;
    public static String RegularExpressionDecide_1;
    public static String RegularExpressionDecide_2;
    public static String RegularExpressionDecide_28;
    public static String RegularExpressionDecide_3;
    public static String RegularExpressionDecide_4;
    public static String RemoteProject_0;
    public static String RemoteProject_1;
    public static String RemoteProject_2;
    public static String RestrictionAcquire_0;
    public static String RestrictionAcquire_1;
    public static String RestrictionAcquire_10;
    public static String RestrictionAcquire_11;
    public static String RestrictionAcquire_12;
    public static String RestrictionAcquire_13;
    public static String RestrictionAcquire_14;
    public static String RestrictionAcquire_15;
    public static String RestrictionAcquire_16;
    public static String RestrictionAcquire_2;
    public static String RestrictionAcquire_3;
    public static String RestrictionAcquire_4;
    public static String RestrictionAcquire_5;
    public static String RestrictionAcquire_6;
    public static String RestrictionAcquire_7;
    public static String RestrictionAcquire_8;
    public static String RestrictionAcquire_9;
    public static String ServerInformation_16;
    public static String ServerInformation_18;
    public static String ServerInformation_20;
    public static String ServerInformation_22;
    public static String ServerInformation_24;
    public static String ServerInformation_27;
    public static String ServerInformation_30;
    public static String SingletonList_0;
    public static String SOAPCoreConnection_3;
    public static String SOAPServerConnection_1;
    public static String SOAPUpdaterConnection_1;
    public static String SourceLabelProvider_label;
    public static String SubTreeOfDecide_0;
    public static String TypeModel_31;
    public static String TypeModel_49;
    public static String TypeModel_5;
    public static String TypeModel_6;
    public static String TypeModel_79;
    public static String UnselectedVEDecide_0;
    public static String UpdaterResponse_12;
    public static String UpdaterResponse_13;
    public static String UpdaterResponse_3;
    public static String UserSelectedVEDecide_0;
    public static String ValueProviderFactory_7;
    public static String ValueProviderFactory_8;
    public static String ValueProviderFactory_9;
    public static String VariantDataModel_0;
    public static String VariantDataModel_1;
    public static String VariantDataModel_2;
    public static String VariationTypeProvider_label;
    public static String XPathWrapper_6;
    public static String XPathWrapper_7;
    /**
     * New fields can be appended anywhere, as these last ones are. Only the matching key in the
     * bundle matters.
     */
    public static String EnvironmentChecker_10;
    public static String EnvironmentChecker_25;
    public static String EnvironmentChecker_26;
    public static String EnvironmentChecker_5;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class is only a holder for statically loaded fields,
     * and an instance would carry no state of its own.
     */
    private Messages() {
    }
}
