/*
 * Fixed catalogue of known products, each with a bit number, a display name and a flex name, plus
 * static lookups by name or by bit number. Both lookups go through one ProductIdentifierMap built
 * in a static initializer. Enum constants are created before later static initializers run, so
 * every constant exists by the time the map is built. ContentsmDao uses get(String) to accept or
 * reject a product parsed from Contents.m and copies getBitNum into the product it builds.
 */
package com.mathworks.product.util;

public enum ProductIdentifier {

    /**
     * Each constant takes a bit number, a display name and a flex name, in that order. The display
     * name is what toString returns, and the flex name is what both getFlexName and getBaseCode
     * return. The bit number is the value ContentsmDao stores as a product's bit number, so
     * changing it changes what getBitNumber reports for products found that way.
     */
    MATLAB_DISTRIB_COMP_ENGINE(94, "MATLAB Distributed Computing Server", "MATLAB_Distrib_Comp_Engine"),
    MATLAB(1, "MATLAB", "MATLAB"),
    SIMULINK(2, "Simulink", "SIMULINK"),
    AEROSPACE_BLOCKSET(70, "Aerospace Blockset", "Aerospace_Blockset"),
    AEROSPACE_TOOLBOX(108, "Aerospace Toolbox", "Aerospace_Toolbox"),
    BIOINFORMATICS_TOOLBOX(83, "Bioinformatics Toolbox", "Bioinformatics_Toolbox"),
    COMMUNICATION_BLOCKS(59, "Communications Blockset", "Communication_Blocks"),
    COMMUNICATION_TOOLBOX(36, "Communications Toolbox", "Communication_Toolbox"),
    CONTROL_TOOLBOX(3, "Control System Toolbox", "Control_Toolbox"),
    CURVE_FITTING_TOOLBOX(60, "Curve Fitting Toolbox", "Curve_Fitting_Toolbox"),
    DATA_ACQ_TOOLBOX(47, "Data Acquisition Toolbox", "Data_Acq_Toolbox"),
    DATABASE_TOOLBOX(41, "Database Toolbox", "Database_Toolbox"),
    DATAFEED_TOOLBOX(50, "Datafeed Toolbox", "Datafeed_Toolbox"),
    EDA_SIMULATOR_LINK_DS(123, "EDA Simulator Link DS", "EDA_Simulator_Link_DS"),
    LINK_FOR_INCISIVE(109, "EDA Simulator Link IN", "Link_for_Incisive"),
    LINK_FOR_MODELSIM(82, "EDA Simulator Link MQ", "Link_for_ModelSim"),
    ECONOMETRICS_TOOLBOX(125, "Econometrics Toolbox", "Econometrics_Toolbox"),
    MATLAB_LINK_FOR_CCS(73, "Embedded IDE Link CC", "MATLAB_Link_for_CCS"),
    IDE_LINK_MU(114, "Embedded IDE Link MU", "IDE_Link_MU"),
    LINK_FOR_TASKING(107, "Embedded IDE Link TS", "Link_for_Tasking"),
    LINK_FOR_VISUALDSP(111, "Embedded IDE Link VS", "Link_for_VisualDSP"),
    FILTER_DESIGN_HDL_CODER(88, "Filter Design HDL Coder", "Filter_Design_HDL_Coder"),
    FILTER_DESIGN_TOOLBOX(55, "Filter Design Toolbox", "Filter_Design_Toolbox"),
    FIN_DERIVATIVES_TOOLBOX(58, "Financial Derivatives Toolbox", "Fin_Derivatives_Toolbox"),
    FINANCIAL_TOOLBOX(30, "Financial Toolbox", "Financial_Toolbox"),
    FIXED_INCOME_TOOLBOX(81, "Fixed-Income Toolbox", "Fixed_Income_Toolbox"),
    FIXED_POINT_TOOLBOX(91, "Fixed-Point Toolbox", "Fixed_Point_Toolbox"),
    FUZZY_TOOLBOX(23, "Fuzzy Logic Toolbox", "Fuzzy_Toolbox"),
    DIAL_AND_GAUGE_BLOCKS(46, "Gauges Blockset", "Dial_and_Gauge_Blocks"),
    GADS_TOOLBOX(90, "Genetic Algorithm and Direct Search Toolbox", "GADS_Toolbox"),
    IMAGE_ACQUISITION_TOOLBOX(78, "Image Acquisition Toolbox", "Image_Acquisition_Toolbox"),
    IMAGE_TOOLBOX(17, "Image Processing Toolbox", "Image_Toolbox"),
    INSTR_CONTROL_TOOLBOX(62, "Instrument Control Toolbox", "Instr_Control_Toolbox"),
    MAP_TOOLBOX(11, "Mapping Toolbox", "MAP_Toolbox"),
    MATLAB_EXCEL_BUILDER(67, "MATLAB Builder EX", "MATLAB_Excel_Builder"),
    MATLAB_BUILDER_FOR_JAVA(97, "MATLAB Builder JA", "MATLAB_Builder_for_Java"),
    MATLAB_BUILDER_FOR_DOT_NET(106, "MATLAB Builder NE", "MATLAB_Builder_for_dot_Net"),
    COMPILER(28, "MATLAB Compiler", "Compiler"),
    MATLAB_REPORT_GEN(44, "MATLAB Report Generator", "MATLAB_Report_Gen"),
    MBC_TOOLBOX(68, "Model-Based Calibration Toolbox", "MBC_Toolbox"),
    MPC_TOOLBOX(22, "Model Predictive Control Toolbox", "MPC_Toolbox"),
    NEURAL_NETWORK_TOOLBOX(12, "Neural Network Toolbox", "Neural_Network_Toolbox"),
    OPC_TOOLBOX(89, "OPC Toolbox", "OPC_Toolbox"),
    OPTIMIZATION_TOOLBOX(6, "Optimization Toolbox", "Optimization_Toolbox"),
    DISTRIB_COMPUTING_TOOLBOX(80, "Parallel Computing Toolbox", "Distrib_Computing_Toolbox"),
    PDE_TOOLBOX(31, "Partial Differential Equation Toolbox", "PDE_Toolbox"),
    REAL_TIME_WIN_TARGET(48, "Real-Time Windows Target", "Real-Time_Win_Target"),
    REAL_TIME_WORKSHOP(14, "Real-Time Workshop", "Real-Time_Workshop"),
    RTW_EMBEDDED_CODER(65, "Real-Time Workshop Embedded Coder", "RTW_Embedded_Coder"),
    RF_BLOCKSET(87, "RF Blockset", "RF_Blockset"),
    RF_TOOLBOX(86, "RF Toolbox", "RF_Toolbox"),
    ROBUST_TOOLBOX(5, "Robust Control Toolbox", "Robust_Toolbox"),
    SIGNAL_BLOCKS(24, "Signal Processing Blockset", "Signal_Blocks"),
    SIGNAL_TOOLBOX(8, "Signal Processing Toolbox", "Signal_Toolbox"),
    SIMBIOLOGY(103, "SimBiology", "SimBiology"),
    SIMELECTRONICS(122, "SimElectronics", "SimElectronics"),
    SIMSCAPE(104, "Simscape", "Simscape"),
    SIMDRIVELINE(95, "SimDriveline", "SimDriveline"),
    SIMEVENTS(100, "SimEvents", "SimEvents"),
    SIMHYDRAULICS(105, "SimHydraulics", "SimHydraulics"),
    SIMMECHANICS(64, "SimMechanics", "SimMechanics"),
    POWER_SYSTEM_BLOCKS(40, "SimPowerSystems", "Power_System_Blocks"),
    SIMULINK_CONTROL_DESIGN(85, "Simulink Control Design", "Simulink_Control_Design"),
    SIMULINK_DESIGN_VERIFIER(110, "Simulink Design Verifier", "Simulink_Design_Verifier"),
    FIXED_POINT_BLOCKS(25, "Simulink Fixed Point", "Fixed-Point_Blocks"),
    SIMULINK_HDL_CODER(101, "Simulink HDL Coder", "Simulink_HDL_Coder"),
    SIMULINK_PARAM_ESTIMATION(79,"Simulink Parameter Estimation", "Simulink_Param_Estimation"),
    SIMULINK_REPORT_GEN(45, "Simulink Report Generator", "SIMULINK_Report_Gen"),
    NCD_TOOLBOX(18, "Simulink Response Optimization", "NCD_Toolbox"),
    SL_VERIFICATION_VALIDATION(93, "Simulink Verification and Validation", "SL_Verification_Validation"),
    SPLINE_TOOLBOX(7, "Spline Toolbox", "Spline_Toolbox"),
    EXCEL_LINK(9, "Spreadsheet Link EX", "Excel_Link"),
    STATEFLOW(38, "Stateflow", "Stateflow"),
    STATEFLOW_CODER(39, "Stateflow Coder", "Stateflow_Coder"),
    STATISTICS_TOOLBOX(19, "Statistics Toolbox", "Statistics_Toolbox"),
    SYMBOLIC_TOOLBOX(15, "Symbolic Math Toolbox", "Symbolic_Toolbox"),
    IDENTIFICATION_TOOLBOX(4, "System Identification Toolbox", "Identification_Toolbox"),
    SYSTEMTEST(77, "SystemTest", "SystemTest"),
    EMBEDDED_TARGET_C166(74, "Target Support Package IC1", "Embedded_Target_c166"),
    EMBEDDED_TARGET_MPC555(69, "Target Support Package FM5", "Embedded_Target_MPC555"),
    EMBEDDED_TARGET_C2000(84, "Target Support Package TC2", "Embedded_Target_c2000"),
    EMBEDDED_TARGET_C6000(72, "Target Support Package TC6", "Embedded_Target_c6000"),
    VIDEO_AND_IMAGE_BLOCKSET(96, "Video and Image Processing Blockset", "Video_and_Image_Blockset"),
    VIRTUAL_REALITY_TOOLBOX(66, "Virtual Reality Toolbox", "Virtual_Reality_Toolbox"),
    WAVELET_TOOLBOX(35, "Wavelet Toolbox", "Wavelet_Toolbox"),
    XPC_TARGET(56, "xPC Target", "XPC_Target"),
    XPC_EMBEDDED_OPTION(63, "xPC Target Embedded Option", "XPC_Embedded_Option");

    /**
     * All three fields are final and set once by the constructor, so every constant is immutable.
     */
    private final int bitNum;
    private final String name;
    private final String flexName;

    ProductIdentifier(
        final int bitNum, 
        final String name,
        final String flexName) {

        this.bitNum = bitNum;
        this.name = name;
        this.flexName = flexName;

    }

    public int getBitNum() {
        return this.bitNum;
    }

    /**
     * Returns the display name, not the constant's Java name; name() gives the constant name,
     * which is what valueOf expects.
     */
    public String getName() {
        return this.name;
    }

    /**
     * getFlexName and getBaseCode return the same field.
     */
    public String getFlexName() {
        return this.flexName;
    }

    /**
     * The product's code, by which the documentation set and the installed products name it: its flex
     * name, e.g. "MATLAB".
     */
    public String getBaseCode() {
        return this.flexName;
    }

    /**
     * Giving the display name here means string concatenation shows it, as in the "did not add"
     * log line of ContentsmDao, which prints the identifier or null.
     */
    public String toString() {
        return this.name;
    }

    /**
     * Delegates to the shared map; ContentsmDao treats a null result as an unknown product and
     * drops it.
     */
    public static ProductIdentifier get(final String productName) {

        return map.get(productName);

    }
    
    /**
     * An int argument selects this overload and a String selects the other, so the two lookups
     * cannot be mixed up at the call site.
     */
    public static ProductIdentifier get(final int bitNum) {

        return map.get(bitNum);

    }

    /**
     * The map is static final and assigned only in the block below; both get methods read it.
     */
    private final static ProductIdentifierMap map;
    
    static {
        // This runs after all the constants are constructed, so a constant's constructor must not
        // call get: map is still null at that point and the call would throw a
        // NullPointerException.
        map = ProductIdentifierMap.createProductIdentifierMap();
    }

} // end class ProductIdentifier.java
