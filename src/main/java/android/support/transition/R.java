package android.support.transition;

public final class R
{
    
    public static final class id
    {
        
        public static final int action_container = 0x7f09000f;
	    public static final int action_divider   = 0x7f090011;
	    public static final int action_image = 0x7f090012;
	    public static final int action_text  = 0x7f090018;
	    public static final int actions       = 0x7f09001a;
	    public static final int async         = 0x7f090032;
	    public static final int blocking      = 0x7f090035;
	    public static final int chronometer   = 0x7f090053;
	    public static final int forever       = 0x7f09007d;
	    public static final int ghost_view = 0x7f090087;
	    public static final int icon       = 0x7f09009d;
	    public static final int icon_group = 0x7f09009e;
	    public static final int info = 0x7f0900b7;
	    public static final int italic       = 0x7f0900b8;
	    public static final int line1        = 0x7f0900ca;
	    public static final int line3 = 0x7f0900cb;
	    public static final int notification_background = 0x7f0900ec;
	    public static final int notification_main_column = 0x7f0900ed;
	    public static final int notification_main_column_container = 0x7f0900ee;
	    public static final int normal        = 0x7f0900eb;
        public static final int parent_matrix = 0x7f0900f1;
        public static final int right_icon = 0x7f0900fb;
        public static final int right_side = 0x7f0900fc;
        
        public static final int save_non_transition_alpha = 0x7f090100;
        public static final int save_image_matrix = 0x7f0900ff;
        
        public static final int save_scale_type = 0x7f090101;
        public static final int tag_transition_group = 0x7f090136;
        public static final int text = 0x7f090137;
        public static final int text2 = 0x7f090138;
        public static final int time  = 0x7f090153;
        public static final int title = 0x7f090154;
        
        public static final int transition_current_scene = 0x7f090161;
        public static final int transition_layout_save = 0x7f090162;
        public static final int transition_position    = 0x7f090163;
        public static final int transition_scene_layoutid_cache = 0x7f090164;
        public static final int transition_transform = 0x7f090165;
        
    }
    
}
