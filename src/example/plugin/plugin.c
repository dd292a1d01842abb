/* The example plugin's native library; each ABI's copy names its ABI. */
const char plugin_abi[] = ABI;
